/*
 * Lists the property keys a form field can carry, from layout and text style to validation limits,
 * file rules and data sources, and turns a key string back into its constant.
 */
package org.welvoria.school.mvvm.other.enums

enum class FormProperties(val value: String) {
    WIDTH("width"),
    HEIGHT("height"),
    MARGIN_LEFT("marginLeft"),
    MARGIN_TOP("marginTop"),
    MARGIN_RIGHT("marginRight"),
    MARGIN_BOTTOM("marginBottom"),
    PADDING_LEFT("paddingLeft"),
    PADDING_TOP("paddingTop"),
    PADDING_RIGHT("paddingRight"),
    PADDING_BOTTOM("paddingBottom"),
    TEXT_SIZE("textSize"),
    TEXT_COLOR("textColor"),
    FONT_FAMILY("fontFamily"),
    CLICK_TYPE("clickType"),
    PLACE_HOLDER("placeholder"),
    MIN_LENGTH("minLength"),
    MAX_LENGTH("maxLength"),
    MAX_LINES("maxLines"),
    /**
     * The numeric bounds use the short keys "min" and "max", not "minNumber" or "maxNumber".
     */
    MIN_NUMBER("min"),
    MAX_NUMBER("max"),
    REQUIRED("required"),
    REGEX("regex"),
    FILE_NUMBER("fileNumber"),
    MIN_DATE("minDate"),
    MAX_DATE("maxDate"),
    MIN_TIME("minTime"),
    MAX_TIME("maxTime"),
    SHOW_TYPE("showType"),
    MAX_SELECT("maxSelect"),
    FILE_TYPE("fileType"),
    FILE_SIZE("fileSize"),
    FILE_DIM("fileDim"),
    COMPUTATIONAL_FORMULA("computationalFormula"),
    SELECT_FROM_FORM("selectFromForm"),
    IS_MULTI("IsMulti"),
    SELECT_FROM_TABLE("selectFromTable"),
    UNIQUE("unic"),
    PREV_FILE_SAVE_NAME("prefilesavename"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so keys must arrive exactly as listed, such as
         * "IsMulti" with a capital I, "unic" or all-lowercase "prefilesavename". A key like
         * "isMulti" returns null.
         */
        fun findByValue(value: String): FormProperties? {
            for (type in values()) {
                if (type.value == value) return type
            }
            return null
        }
    }
}
