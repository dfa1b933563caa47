package org.welvoria.school.controller.utils

/** State of a background data download, stored by name. */
enum class TaskStatus { RUNNING, FINISHED, FAILED }
