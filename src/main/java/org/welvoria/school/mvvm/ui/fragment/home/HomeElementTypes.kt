/*
 * Lists the home element kinds, each with the string it is matched by.
 */
package org.welvoria.school.mvvm.ui.fragment.home

enum class HomeElementTypes (val value : String) {
    SIMPLE("Simple"),
    DISABLED("Disabled"),
    SLIDER("Slider"),
    ONLINE_SLIDER("TemplateSlider"),
    MULTI_ROULETTE("MultiRoulette"),
    SCROLL_HORIZONTAL("ScrollHorizontal"),
    COUNT_DOWN("CountDown"),
    TEMPLATES("Template"),
    FLASH_CARD("FlashCard"),
    VOTE_ITEM("VoteItem"),
    FIX_FOOTER("FixFooter"),
    FOOTER_ROW("FooterRow"),
    PARTIAL_WEB_VIEW("PartialWebView"),
    MIDDLE_SLIDER("MiddleSlider"),
    SPINNER("Spinner"),
    DATE_PICKER("DatePicker")

    /**
     * The semicolon ends the constant list so the companion object can follow.
     */
    ;

    companion object {
        // دالة للبحث عن النوع بناءً على القيمة النصية
        fun findByValue(value: String): HomeElementTypes? {
            // The match is exact and case-sensitive, so "slider" or an unknown string gives null,
            // which the factory builds as a simple element.
            return values().find { it.value == value }
        }
    }

}
