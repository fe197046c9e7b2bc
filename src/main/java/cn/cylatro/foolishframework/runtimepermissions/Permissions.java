/*
 * Three outcomes a permission lookup can report.
 */
package cn.cylatro.foolishframework.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
