/*
 * Turns a home element type into the matching element object, giving each one the
 * HomeElementInterface the factory was built with. A type usually comes from
 * HomeElementTypes.findByValue. For example, the string "TemplateSlider" becomes ONLINE_SLIDER,
 * and that becomes an OnlineSliderHomeElement.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.elements.DatePickerElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.FixFooterHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.FooterRowHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.LuckyWheelElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.OnlineSliderHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.Partial_WebViewHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.SimpleHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.SliderHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.VoteHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.flashCard.FlashCardHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll.CountDownHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll.HorizontalScrollHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.multirRoulette.MultiRouletteHomeElement
import org.welvoria.school.mvvm.ui.fragment.home.elements.template.TemplateHomeElement

/**
 * The interface is kept for the factory's lifetime and passed unchanged to every element it
 * builds, so all elements from one factory share whatever that interface carries.
 */
class HomeElementFactory(private var homeElementInterface: HomeElementInterface) {

    /**
     * Returns nothing: the element is constructed and not kept, so any work an element does must
     * happen in its constructor. Every enum constant and null has a branch here, so a new constant
     * needs its own branch.
     */
    fun createElement(homeElementTypes: HomeElementTypes?) {
        when (homeElementTypes) {
            HomeElementTypes.SIMPLE -> SimpleHomeElement(homeElementInterface)
            // DISABLED builds the same SimpleHomeElement as SIMPLE, so any difference between the
            // two has to come from the interface's data, not from this choice.
            HomeElementTypes.DISABLED -> SimpleHomeElement(homeElementInterface)
            HomeElementTypes.SLIDER -> SliderHomeElement(homeElementInterface)
            // MIDDLE_SLIDER reuses SliderHomeElement, just as SLIDER does.
            HomeElementTypes.MIDDLE_SLIDER -> SliderHomeElement(homeElementInterface)
            HomeElementTypes.ONLINE_SLIDER -> OnlineSliderHomeElement(homeElementInterface)
            HomeElementTypes.MULTI_ROULETTE -> MultiRouletteHomeElement(homeElementInterface)
            HomeElementTypes.SCROLL_HORIZONTAL -> HorizontalScrollHomeElement(homeElementInterface)
            HomeElementTypes.COUNT_DOWN -> CountDownHomeElement(homeElementInterface)
            HomeElementTypes.TEMPLATES -> TemplateHomeElement(homeElementInterface)
            HomeElementTypes.FLASH_CARD -> FlashCardHomeElement(homeElementInterface)
            HomeElementTypes.VOTE_ITEM -> VoteHomeElement(homeElementInterface)
            HomeElementTypes.FIX_FOOTER -> FixFooterHomeElement(homeElementInterface)
            HomeElementTypes.FOOTER_ROW -> FooterRowHomeElement(homeElementInterface)
            HomeElementTypes.PARTIAL_WEB_VIEW -> Partial_WebViewHomeElement(homeElementInterface)
            // SPINNER, matched from the string "Spinner", builds a LuckyWheelElement.
            HomeElementTypes.SPINNER -> LuckyWheelElement(homeElementInterface)
            HomeElementTypes.DATE_PICKER -> DatePickerElement(homeElementInterface)
            // unknown types fall back to the simple element
            null -> SimpleHomeElement(homeElementInterface)
        }
    }

}
