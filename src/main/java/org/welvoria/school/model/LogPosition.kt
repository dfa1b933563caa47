/*
 * Fixed set of positions a log entry can be tagged with.
 */
package org.welvoria.school.model

enum class LogPosition { LoadApp, Main, Update, UpdateDownloaded, RequestCode, ExtractZip, EditProfile, Profile }
