/*
 * Load state of a tile, held in TileAdapterModel.tileStatus.
 */
package org.welvoria.school.model

enum class TileStatus { LOADING, FAILURE, NO_DATA, COMPLETE }
