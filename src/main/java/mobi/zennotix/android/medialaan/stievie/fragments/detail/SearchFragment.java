/*
 * Lets the user type a search term, runs an EPG search after a pause in typing, and lists the
 * matching productions. Each text change fades the reset button and restarts a 500 ms timer on a
 * weak handler. When the timer fires, the handler cancels any running search and subscribes
 * resultObserver to a new one, or clears the list if the term is empty. resultObserver fills the
 * adapter, toggles the empty text and hides the spinner. Clicking a result resolves a broadcast
 * and opens the detail screen, and the term is tracked either on that click or on back.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.programs.SearchCursorAdapter;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.EpgProductionsListResult;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.image.DrawableRequestHolder;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;
import mobi.zennotix.android.medialaan.stievie.ui.KeyboardUtils;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration.SearchDividerItemDecoration;

/**
 * Acts as both the adapter's click listener and a back handler, so result clicks and back presses
 * both come through here.
 */
public class SearchFragment extends BaseFragment implements SearchCursorAdapter.OnItemClickListener, BackHandler {

    /**
     * Created in onAttach, before onCreateView hands it to the list; resultObserver and the
     * handler's empty-query branch both replace its items.
     */
    private SearchCursorAdapter cursorAdapter;

    @BindView(R.id.edittext_search)
    EditText editTextSearch;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.textview_empty)
    TextView textViewEmpty;
    @BindView(R.id.imageview_background)
    ImageView imageViewBackground;
    @BindView(R.id.imageview_search_reset)
    ImageView imageViewSearchReset;

    /**
     * Holds at most one in-flight search, because each new query, each empty query and
     * onDestroyView unsubscribe it first.
     */
    private Subscription searchSubscription;
    /**
     * Only ever set to true, by onItemClick, so once a result has been opened the back press no
     * longer tracks the term.
     */
    private boolean itemClicked;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        cursorAdapter = new SearchCursorAdapter(context);
        // Result clicks come back to onItemClick.
        cursorAdapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        bindView(rootView);

        // The watcher is added before any text is set, so every edit passes through the debounce,
        // including the reset button's setText("").
        editTextSearch.addTextChangedListener(textWatcher);

        boolean tabletLayout = getResources().getBoolean(R.bool.tablet_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(cursorAdapter);
        // The divider decoration receives the tablet flag read above.
        recyclerView.addItemDecoration(new SearchDividerItemDecoration(getContext(), tabletLayout));

        // The drawable comes from a shared singleton holder; each drawable it emits makes the
        // background image visible and shows it.
        registerSubscription(DrawableRequestHolder.getInstance().getDrawable()
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<Drawable>() {
                    @Override
                    public void onNext(Drawable drawable) {
                        imageViewBackground.setVisibility(View.VISIBLE);
                        imageViewBackground.setImageDrawable(drawable);
                    }
                })
        );

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keyboard on the search field as soon as the view exists.
        KeyboardUtils.showKeyboard(editTextSearch);

        FirebaseAnalyticsHelper.trackScreenView(getContext(), "search");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder is a singleton, so its requestedDrawable is cleared here, when the fragment is
        // destroyed, not when its view is.
        DrawableRequestHolder.getInstance().requestedDrawable = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running search must not deliver into views that are gone.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Track the search term on back if no item was clicked; a click already tracks it
        if (!itemClicked) {
            String searchTerm = editTextSearch.getText().toString();
            FirebaseAnalyticsHelper.trackVideo(getContext(), "search", searchTerm);
        }

        // Returns false in every case; this method only does the tracking.
        return false;
    }

    /**
     * Text watcher for the edittext search field
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fade in/out the reset search text button
            if (editTextSearch.getText().toString().length() > 0) {
                // Checking the current visibility means a fade starts only when the text switches
                // between empty and non-empty, not on every keystroke.
                if (imageViewSearchReset.getVisibility() == View.GONE) {
                    ViewAnimations.fadeTo(imageViewSearchReset, 1);
                }
            } else {
                if (imageViewSearchReset.getVisibility() == View.VISIBLE) {
                    ViewAnimations.fadeTo(imageViewSearchReset, 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remove the scheduled message so we effectively reset the previous timer
            searchHandler.removeMessages(MSG_SEARCH);

            // Send the actual search after x milliseconds, we consider this as the time the user is done typing
            Message msg = searchHandler.obtainMessage(MSG_SEARCH);
            // Example: typing "abc" with 200 ms between keys removes the pending message twice, so
            // one search runs, 500 ms after the "c".
            searchHandler.sendMessageDelayed(msg, 500);
        }
    };

    @OnClick(R.id.imageview_search_reset)
    protected void onResetClicked(View view) {
        editTextSearch.setText("");
    }

    /**
     * Message code that afterTextChanged schedules and the handler below consumes.
     */
    private static final int MSG_SEARCH = 0x1;

    /**
     * The handler reaches the fragment only through getReferent, which can be null. Each step
     * null-checks because the delayed message may arrive after the fragment or its views are gone.
     */
    private final WeakHandler<SearchFragment> searchHandler = new WeakHandler<SearchFragment>(SearchFragment.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SearchFragment ref = getReferent();
            // editTextSearch is null once the view binding is unbound, so a message that arrives
            // after the view is destroyed does nothing.
            if (ref != null && ref.editTextSearch != null) {
                switch (msg.what) {
                    case MSG_SEARCH:
                        String searchTerm = ref.editTextSearch.getText().toString();

                        // The spinner is also nulled on unbind; when it is null, neither branch
                        // runs.
                        if (ref.spinner != null) {
                            if (!TextUtils.isEmpty(searchTerm)) {
                                ref.spinner.setVisibility(View.VISIBLE);

                                // Cancelling the previous search means only the latest term's
                                // results reach resultObserver, even if an older request would
                                // answer later.
                                if (ref.searchSubscription != null) {
                                    ref.searchSubscription.unsubscribe();
                                    ref.searchSubscription = null;
                                }

                                final Context context = ref.getContext();
                                ref.searchSubscription = EpgApiManager.getInstance().search(context, searchTerm)
                                        .compose(new LogoutAction())
                                        .subscribe(ref.resultObserver);
                            } else {
                                // Drop any running search so its results can't refill the list
                                if (ref.searchSubscription != null) {
                                    ref.searchSubscription.unsubscribe();
                                    ref.searchSubscription = null;
                                }
                                ref.spinner.setVisibility(View.INVISIBLE);
                                // Clear previous results when switching to an empty query
                                ref.cursorAdapter.setItems(null);
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * A single observer is shared by every search the handler starts. It updates the list and the
     * empty text, and it hides the spinner on completion or error.
     */
    private final Observer<EpgProductionsListResult> resultObserver = new RxLoggingObserver<EpgProductionsListResult>() {

        @Override
        public void onNext(EpgProductionsListResult productions) {
            // Replaces the list with this result's productions.
            cursorAdapter.setItems(productions.getEpgProductions());

            // The empty text follows the adapter's count after the update: zero items shows it,
            // three items hides it.
            if (cursorAdapter.getItemCount() == 0) {
                textViewEmpty.setVisibility(View.VISIBLE);
            } else {
                textViewEmpty.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);

            // The spinner is hidden on both error and completion, because onNext leaves it
            // showing.
            if (spinner != null) {
                spinner.setVisibility(View.INVISIBLE);
            }

            ErrorDialogBuilder builder = ErrorDialogBuilder.create(SearchFragment.this.getContext())
                    .setTitle(R.string.search_error_title)
                    .setMessage(R.string.search_error_body)
                    .setError(throwable);
            builder.showOnlyOnline = true;
            builder.build().show();
        }

        @Override
        public void onCompleted() {
            if (spinner != null) {
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onItemClick(View v, EpgProduction programObject) {
        // Marks the click so handleBackPressed does not track the term a second time.
        itemClicked = true;

        final Context context = v.getContext();
        // Without a context, no detail screen is started, but the term is still tracked below.
        if (context != null) {
            // Looks up a broadcast by the production's id and channel, so the detail screen can
            // open on that broadcast.
            Observable observable = EpgRepository.getInstance().getBroadcastForEpisode(programObject.getId(), programObject.getChannel())
                    .compose(new LogoutAction());

            registerSubscription(observable.subscribe(new SimpleSubscriber<EpgBroadcast>() {
                @Override
                public void onNext(EpgBroadcast epgBroadcast) {
                    // A found broadcast opens the regular detail screen.
                    Intent i = DetailActivity.createIntent(context, epgBroadcast);
                    context.startActivity(i);
                }

                @Override
                public void onError(Throwable e) {
                    // If the lookup fails, the detail screen is opened from the production itself
                    // instead.
                    Intent i = DetailActivity.createSearchIntent(context, programObject);
                    context.startActivity(i);
                }
            }));
        }

        // Track the search term on item click
        FirebaseAnalyticsHelper.trackVideo(context, "search", editTextSearch.getText().toString());
    }
}
