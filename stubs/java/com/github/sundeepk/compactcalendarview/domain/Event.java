// Stand-in for the app's patched fork of CompactCalendarView (com.github.sundeepk.compactcalendarview.domain.Event):
// an event on a calendar day with its colour and data, plus the fork's extras: a day background colour with a
// separate indicator colour, two progress rings (colour + angle of a full circle) and a second (level) colour.
package com.github.sundeepk.compactcalendarview.domain;

public class Event {

    private final int color;
    private final long timeInMillis;
    private final Object data;
    private final int backgroundColor;
    private int firstRingColor;
    private int firstRingAngle;
    private int secondRingColor;
    private int secondRingAngle;
    private int secondColor;
    private boolean hasSecondColor;
    private boolean hasRings;

    /** An event drawn as a dot of the given colour. */
    public Event(int color, long timeInMillis, Object data) {
        this(0, timeInMillis, data, color);
    }

    /** An event that fills its day with bgColor and shows a dot of indicatorColor. */
    public Event(int bgColor, long timeInMillis, Object data, int indicatorColor) {
        this.backgroundColor = bgColor;
        this.timeInMillis = timeInMillis;
        this.data = data;
        this.color = indicatorColor;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public Object getData() {
        return data;
    }

    /** The ring drawn first around the day, from the top, clockwise over angle degrees (0 to 360). */
    public void setFirstRing(int color, int angle) {
        firstRingColor = color;
        firstRingAngle = angle;
        hasRings = true;
    }

    /** The ring drawn over the first one, in the same way. */
    public void setSecondRing(int color, int angle) {
        secondRingColor = color;
        secondRingAngle = angle;
        hasRings = true;
    }

    /** A colour that takes the place of the event colour on the day's disc (e.g. for a level). */
    public void setSecondColor(int color) {
        secondColor = color;
        hasSecondColor = true;
    }

    // Read by CompactCalendarView when it draws the event.

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFirstRingColor() {
        return firstRingColor;
    }

    public int getFirstRingAngle() {
        return firstRingAngle;
    }

    public int getSecondRingColor() {
        return secondRingColor;
    }

    public int getSecondRingAngle() {
        return secondRingAngle;
    }

    public boolean hasRings() {
        return hasRings;
    }

    public boolean hasSecondColor() {
        return hasSecondColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    @Override
    public String toString() {
        return "Event{color=" + color + ", timeInMillis=" + timeInMillis + ", data=" + data + '}';
    }
}
