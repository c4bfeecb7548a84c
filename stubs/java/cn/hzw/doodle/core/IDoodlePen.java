// Stand-in for Doodle's IDoodlePen (cn.hzw.doodle, not served by a registry): the kind of pen.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
