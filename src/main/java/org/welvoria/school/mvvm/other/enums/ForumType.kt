/*
 * Names the forum kinds by integer codes 0 to 7. findValueBy returns the matching constant, or
 * null for any other code.
 */
package org.welvoria.school.mvvm.other.enums

enum class ForumType(var value: Int) {
    PUBLIC(0),
    PRIVATE(1),
    GROUP(2),
    CHANEL(3),
    SUPPORT(4),
    LIVE(5),
    PRIVATEGROUP(6),
    PRIVATE_MOBILE(7);
     companion object{
         fun findValueBy(value: Int): ForumType? {
             for (type in values()) if (type.value == value) return type
             return null
         }
     }
}
