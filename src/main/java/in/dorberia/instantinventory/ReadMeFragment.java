/*
 * Shows a question-and-answer screen where tapping a question header shows its answer panel and
 * hides all the others. onCreateView inflates the layout and sets the shared drawer position to 0.
 * It then looks up nine header TextViews and nine matching LinearLayout panels, and registers the
 * fragment itself as the click listener for every header. onClick switches on the tapped view's
 * id, sets the matching panel VISIBLE and sets the other eight GONE, so after any header tap
 * exactly one panel is showing. onClick reads fields that are only assigned in onCreateView, so it
 * depends on that method having run first.
 */
package in.dorberia.instantinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Acts as the single OnClickListener for all nine headers instead of one listener per view.
 */
public class ReadMeFragment extends Fragment implements View.OnClickListener{

    /**
     * Header views, paired by order with the panels declared below: the first question goes with
     * mFirstAnsLay, and so on, and mComingSoon goes with mComingSoonDesc.
     */
    TextView mFirstQtn, mSecondQtn, mThirdQtn, mFourthQtn, mFifthQtn, mSixthQtn, mSeventhQtn, mEighthQtn, mComingSoon;
    /**
     * Answer panels that onClick switches as a group. mComingSoonDesc is a LinearLayout and is
     * handled exactly like the eight answer panels.
     */
    LinearLayout mFirstAnsLay, mSecondAnsLay, mThirdAnsLay, mFourthAnsLay, mFifthAnsLay, mSixthAnsLay, mSeventhAnsLay,
                 mEighthAnsLay, mComingSoonDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container; a view that already has a parent cannot be added again.
        View rootView = inflater.inflate(R.layout.activity_how_does_it_works, container, false);

        // Writes the static position shared through NavigationDrawerWithBaseActivity, so whichever
        // screen wrote last wins. The report screen, for example, writes 5. Here the value is set
        // only when the view is created, not on every resume.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=0;

        // Each cast assumes the id exists in this layout with this type. A missing id makes
        // findViewById return null, and the setOnClickListener calls below then throw
        // NullPointerException.
        mFirstQtn = (TextView) rootView.findViewById(R.id.firstQuestion);
        mSecondQtn = (TextView) rootView.findViewById(R.id.secondQuestion);
        mThirdQtn = (TextView) rootView.findViewById(R.id.thirdQuestion);
        mFourthQtn = (TextView) rootView.findViewById(R.id.fourthQuestion);
        mFifthQtn = (TextView) rootView.findViewById(R.id.fifthQuestion);
        mSixthQtn = (TextView) rootView.findViewById(R.id.sixthQuestion);
        mSeventhQtn = (TextView) rootView.findViewById(R.id.seventhQuestion);
        mEighthQtn = (TextView) rootView.findViewById(R.id.eighthQuestion);
        mComingSoon = (TextView) rootView.findViewById(R.id.comingSoon);

        mFirstAnsLay = (LinearLayout) rootView.findViewById(R.id.firstAnsLayout);
        mSecondAnsLay = (LinearLayout) rootView.findViewById(R.id.secondAnsLayout);
        mThirdAnsLay = (LinearLayout) rootView.findViewById(R.id.thirdAnsLayout);
        mFourthAnsLay = (LinearLayout) rootView.findViewById(R.id.fourthAnsLayout);
        mFifthAnsLay = (LinearLayout) rootView.findViewById(R.id.fifthAnsLayout);
        mSixthAnsLay = (LinearLayout) rootView.findViewById(R.id.sixthAnsLayout);
        mSeventhAnsLay = (LinearLayout) rootView.findViewById(R.id.seventhAnsLayout);
        mEighthAnsLay = (LinearLayout) rootView.findViewById(R.id.eighthAnsLayout);
        mComingSoonDesc = (LinearLayout) rootView.findViewById(R.id.comingSoonDesc);

        // All nine headers share this one listener, and onClick tells them apart only by view id.
        mFirstQtn.setOnClickListener(this);
        mSecondQtn.setOnClickListener(this);
        mThirdQtn.setOnClickListener(this);
        mFourthQtn.setOnClickListener(this);
        mFifthQtn.setOnClickListener(this);
        mSixthQtn.setOnClickListener(this);
        mSeventhQtn.setOnClickListener(this);
        mEighthQtn.setOnClickListener(this);
        mComingSoon.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Adding a question means a new header field, a new panel field, a lookup and listener
        // registration for each, a new case, and a GONE line for the new panel in every existing
        // case. Otherwise an old panel could stay open next to the new one.
        switch(v.getId()){

            // Tapping a header never collapses its own panel. For example, tapping the first
            // question twice leaves the first panel VISIBLE both times. Tapping the third question
            // afterwards hides the first panel and shows the third.
            case R.id.firstQuestion:
                mFirstAnsLay.setVisibility(View.VISIBLE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.secondQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.VISIBLE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.thirdQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.VISIBLE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.fourthQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.VISIBLE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.fifthQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.VISIBLE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.sixthQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.VISIBLE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.seventhQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.VISIBLE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            case R.id.eighthQuestion:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.VISIBLE);
                mComingSoonDesc.setVisibility(View.GONE);
                break;

            // The coming-soon header follows the same one-panel rule, so opening it closes any
            // answer panel that was open.
            case R.id.comingSoon:
                mFirstAnsLay.setVisibility(View.GONE);
                mSecondAnsLay.setVisibility(View.GONE);
                mThirdAnsLay.setVisibility(View.GONE);
                mFourthAnsLay.setVisibility(View.GONE);
                mFifthAnsLay.setVisibility(View.GONE);
                mSixthAnsLay.setVisibility(View.GONE);
                mSeventhAnsLay.setVisibility(View.GONE);
                mEighthAnsLay.setVisibility(View.GONE);
                mComingSoonDesc.setVisibility(View.VISIBLE);
                break;


            // Only the nine headers registered above call this listener, so any other id does
            // nothing.
            default:
                break;
        }
    }
}
