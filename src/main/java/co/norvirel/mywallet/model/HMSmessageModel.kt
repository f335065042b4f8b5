/*
 * Immutable value pairing a message text with a pass type identifier.
 */
package co.norvirel.mywallet.model

data class HMSmessageModel (

        val message:String, val pass_type_identify:String)
