package org.welvoria.school.mvvm.data.repository.home

import kotlin.jvm.internal.Ref

import org.welvoria.school.model.themeBuilder.TemplateRows

// Loads the child objects of the given row into childObjects.
suspend fun HomeRepository.loadRowChildObjects(
    childObjects: Ref.ObjectRef<List<*>?>,
    row: TemplateRows
) {
    // The caller reads the loaded list from the Ref once this returns.
    childObjects.element = getRowChildesById(row.rowId)
}
