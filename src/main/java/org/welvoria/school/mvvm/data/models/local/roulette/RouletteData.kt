package org.welvoria.school.mvvm.data.models.local.roulette

/** eventData of a multi roulette tile: where its questions and images come from. */
class RouletteData {
    var id: Int = 0
    var sourceType: Int = 0
    var rouletteQuestionId: Int = 0
    var titlePosition: Int = 0
    var duration: Int? = null
    var connection: Connection? = null

    class Connection {
        var questionApiFormId: Int = 0
        var imagesApiFormId: Int = 0
        var questionFormElement: String = ""
        var imageQuestionIdFormElement: String = ""
        var imageFormElement: String = ""
    }
}
