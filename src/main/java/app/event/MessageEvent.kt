/*
 * Carries one integer code; LoginActivity clears saved passwords on 200.
 */
package app.event

class MessageEvent(val code: Int)
