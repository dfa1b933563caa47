package org.welvoria.school.mvvm.ui.fragment.home.elements

import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll.HorizontalScrollHomeElement

/** "FixFooter" row: drawn like the horizontal scroll row (a non-scrolling list from the right). */
class FixFooterHomeElement(homeElementInterface: HomeElementInterface) :
    HorizontalScrollHomeElement(homeElementInterface)
