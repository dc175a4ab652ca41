package app.mvp.presenter;

import app.mvp.model.EventsRepository;
import app.mvp.view.EventsView;

/**
 * Loads the view's day into its repository and tells the view when to show it.
 */
public class EventsPresenter {
    private final EventsView view;
    private final EventsRepository model;

    public EventsPresenter(EventsView view, EventsRepository model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Runs on the fragment's worker thread.
     */
    public void loadEvents() throws Exception {
        model.load(view.getCalendar().getTime());
    }

    public void refresh() {
        view.refreshOnUi();
    }

    public EventsRepository getDayModel() {
        return model;
    }
}
