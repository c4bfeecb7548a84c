package core.upgrade.util

/**
 * The update server's version list: `{"obj":[{"packageName":…,"version":…,"url":…,"versionInfo":…}]}`.
 */
class Response(val obj: List<Project?>?)
