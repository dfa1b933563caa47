/*
 * Three kinds a log entry can take: open, action, close.
 */
package org.welvoria.school.model

enum class LogType { Open, Action, Close }
