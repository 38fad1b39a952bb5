/*
 * Three page size constants; AUTO comes first, with ordinal 0.
 */
package services

enum EnumPageSize {
    AUTO, A4, LETTER
}
