/*
 * Builds file URLs to a project's index.html, carrying routes in the # fragment.
 */
package com.lanrolor.holosens.op.webkit

class LocalProject(rootPath: String, projectName: String) {
    val projectPath: String = "$rootPath/$projectName/"
    val indexPath: String = projectPath + "index.html"

    fun routeUrl(route: String): String {
        if (route.isEmpty()) {
            return "file://$indexPath"
        }
        if (route.startsWith("/")) {
            return "file://${indexPath}#${route}"
        }
        // Adds the missing slash, so "home" and "/home" both yield index.html#/home.
        return "file://${indexPath}#/${route}"
    }
}
