package org.welvoria.school.model

/** Gson model of a server answer; the app reads no field of it. */
class Transactions
