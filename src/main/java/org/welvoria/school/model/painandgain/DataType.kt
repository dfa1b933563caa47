/*
 * The three kinds of list that a PainApiData can request.
 */
package org.welvoria.school.model.painandgain

enum class DataType { FOOD_CATEGORY, SERVING_UNIT, EXERCISE_CATEGORY }
