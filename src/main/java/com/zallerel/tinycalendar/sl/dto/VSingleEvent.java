package com.zallerel.tinycalendar.sl.dto;

/**
 * A single event.
 */
public class VSingleEvent extends VBaseEvent {
}
