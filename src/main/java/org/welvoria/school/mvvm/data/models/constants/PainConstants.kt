/*
 * Holds the database name, fragment tag strings and request URLs for the exercise, food and
 * consultation lists.
 */
package org.welvoria.school.mvvm.data.models.constants

/**
 * This is a var, so any code may reassign the database name at runtime.
 */
var PAIN_AND_GAIN_DATABASE_NAME = "PainAndGainDB"


const val studentProfileFragment = "StudentProfileFragment"
const val bmrFragment = "BmrFragment"
const val bmiFragment = "BmiFragment"
const val programFragment = "ProgramFragment"
const val consultationFragment = "ConsultationFragment"
const val managementFragment = "ManagementFragment"


/**
 * The six list URLs differ only in the process number, 101 through 106, and each passes
 * withData=false.
 */
const val EXERCISE_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/101?withData=false"
const val EXERCISE_CATEGORIES_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/102?withData=false"
const val FOOD_CATEGORIES_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/103?withData=false"
const val FOOD_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/104?withData=false"
const val SERVING_UNIT_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/105?withData=false"
const val FOOD_UNIT_LIST_API = "http://api.sample.example/Api/Flow/MapProcess/106?withData=false"

/**
 * The three consultation URLs are character-for-character identical. Each contains a literal
 * {mobile} placeholder that nothing in this file fills in.
 */
const val ONLINE_CONSULTATION_LIST_API = "http://api.sample.example/Api/flow/MapProcess/151?Value_1298={mobile}"
const val PHONE_CONSULTATION_LIST_API = "http://api.sample.example/Api/flow/MapProcess/151?Value_1298={mobile}"
const val ATTENDANCE_CONSULTATION_LIST_API = "http://api.sample.example/Api/flow/MapProcess/151?Value_1298={mobile}"
