package app.mvp.presenter;

import java.util.Date;

import app.mvp.model.MonthRepository;
import app.mvp.view.EventLoadListener;

/**
 * Loads a month's days into its repository and tells the view when to show them.
 */
public class EventPresenter {
    private final EventLoadListener view;
    private final MonthRepository model;

    public EventPresenter(EventLoadListener view, MonthRepository model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Runs on the fragment's worker thread.
     */
    public void loadEvents(Date fromDate, Date toDate) throws Exception {
        model.load(fromDate, toDate);
    }

    public void refresh() {
        view.refreshOnUi();
    }

    public MonthRepository getModel() {
        return model;
    }
}
