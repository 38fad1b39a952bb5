/*
 * Three alignment constants; ordinals run from LEFT at 0 to RIGHT at 2.
 */
package services

enum EnumPageAlign {
    LEFT, CENTER, RIGHT
}
