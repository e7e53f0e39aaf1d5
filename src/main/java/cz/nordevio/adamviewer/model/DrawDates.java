/*
 * Keeps a list of draw timestamps as Long values and reports the latest one or formats them all as
 * dates. The list is created lazily by the add methods, and setDraws stores the caller's list
 * reference directly.
 */
package cz.nordevio.adamviewer.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DrawDates {

	ArrayList<Long> draws;

    /**
     * Return last draw date for this app.
     */
    public Long getLastDrawDate() {

        if (draws == null || draws.size() == 0) {
            return null;
        }

        // Sorting is done in place, so the list's order changes, including a list handed to
        // setDraws.
        Collections.sort(draws);

        return draws.get(draws.size() - 1);
    }

	/**
	 * Sets draw dates
	 * @param dates
	 */
	public void setDraws(ArrayList<Long> dates) {
		this.draws = dates;
	}

    /**
	 * Adds new draws
	 * @param dates
	 */
	public void addDraws(ArrayList<Long> dates) {
        // The list is created even when dates is null.
        if (draws == null) {
            draws = new ArrayList<>();
        }

        if (dates != null) {
		    draws.addAll(dates);
        }
	}

    /**
     * Adds new draw
     * @param draw
     */
    public void addDraw(Long draw) {
        if (draws == null) {
            draws = new ArrayList<>();
        }

        draws.add(draw);
    }

	/**
	 * @return the draws
	 */
	public List<Long> getDrawDates() {
		return draws;
	}

    /**
     * Vraci pole stringovych datumu.
     */
    public ArrayList<String> getStringDrawDates() {
        ArrayList<String> dates = new ArrayList<String>();
        // Each value is treated as epoch milliseconds and formatted in the default time zone. A
        // null list gives an empty result.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (draws == null) {
            return dates;
        }

        for (Long date : draws) {
            String sDate = sdf.format(new Date(date));
            dates.add(sDate);
        }

        return dates;
    }

}
