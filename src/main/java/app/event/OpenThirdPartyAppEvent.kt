/*
 * Makes OpenThirdPartyAppEvent another name for com.meltatec.school.event.ThirdSelectEvent.
 */
package app.event

typealias OpenThirdPartyAppEvent = com.meltatec.school.event.ThirdSelectEvent
