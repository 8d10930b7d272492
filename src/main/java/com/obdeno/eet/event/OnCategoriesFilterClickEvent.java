/*
 * Carries no data; only its type tells receivers what happened.
 */
package com.obdeno.eet.event;

public class OnCategoriesFilterClickEvent {
}
