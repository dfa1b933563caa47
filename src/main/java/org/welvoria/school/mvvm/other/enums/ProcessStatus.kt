/*
 * Two-value enum with only the LOADING and COMPLETE states.
 */
package org.welvoria.school.mvvm.other.enums

enum class ProcessStatus { LOADING, COMPLETE }
