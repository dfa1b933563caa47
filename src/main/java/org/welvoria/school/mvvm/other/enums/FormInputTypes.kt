/*
 * Maps the type strings of form fields to constants, so a form description read as text can decide
 * how each input is handled.
 */
package org.welvoria.school.mvvm.other.enums

enum class FormInputTypes(val value: String) {
    TEXT("text"),
    SELECT("select"),
    BUTTON("button"),
    TEXT_AREA("textarea"),
    NUMBER("number"),
    DATE("date"),
    TIME("time"),
    PASSWORD("password"),
    EMAIL("email"),
    TEL("tel"),
    FILE("file"),
    CHECKBOX("checkbox"),
    LABEL("label"),
    SELECT_PRACTICE("selectPractice"),
    SELECT_EXAM("selectExam"),
    SELECT_PROVINCE("selectProvince"),
    SELECT_APP_USER("selectAppuser"),
    SELECT_ACCESS_GROUP("selectAccessGroup"),
    SELECT_OPERATOR("selectOperator"),
    SELECT_CITY("selectCity"),
    SELECT_TILE("selectTile"),
    EMPTY_VIEW("emptyView"),
    ATTACH_FILE("attachFile"),
    NATIONAL_CODE("nationalCode");

    companion object {
         /**
          * The comparison is exact and case-sensitive. For example, "Text" or "selectAppUser"
          * returns null, while "selectAppuser" matches SELECT_APP_USER.
          */
         fun findByValue(value: String): FormInputTypes? {
            for (type in values()) if (type.value == value) return type
            return null
        }
    }
}
