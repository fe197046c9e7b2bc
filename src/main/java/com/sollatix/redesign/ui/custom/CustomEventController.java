/*
 * Event controller for the calendar Event type that adds nothing to the default controller.
 */
package com.sollatix.redesign.ui.custom;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.albetra.smartcalendar.controller.DefaultEventController;

public class CustomEventController extends DefaultEventController<Event> {
}
