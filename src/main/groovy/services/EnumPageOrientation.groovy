/*
 * Three orientation constants; AUTO comes first, with ordinal 0.
 */
package services

enum EnumPageOrientation {
    AUTO, PORTRAIT, LANDSCAPE
}
