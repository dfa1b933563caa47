package org.welvoria.school.controller.utils

/** Groups of state kept in DataContainer, used by name. */
enum class DataMap { VOTE }
