/*
 * Shows one address-book contact's name as a page. newInstance stores the contact in the fragment
 * arguments, onCreate reads it back, and onCreateView and onResume write its name into the
 * user_name text view.
 */
package com.renrilio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilio.android.R;
import com.renrilio.android.database.models.AddressBookContact;

public class MatchYouKnowPagerFragment extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    TextView name;


    AddressBookContact contact;

    /**
     * Arguments survive fragment recreation, so the contact is restored after a configuration
     * change. The ARGUMENT_PAGE_NUMBER key holds the serialized contact itself.
     */
    static MatchYouKnowPagerFragment newInstance(AddressBookContact contact) {
        MatchYouKnowPagerFragment pageFragment = new MatchYouKnowPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_PAGE_NUMBER, contact);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        contact = (AddressBookContact) getArguments().getSerializable(ARGUMENT_PAGE_NUMBER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.match_you_know_pager_fragment, null);
        name = (TextView) view.findViewById(R.id.user_name);
        if (contact != null && contact.name != null) {
            name.setText(contact.name);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Repeats the null-guarded update; name is already set because onCreateView runs before
        // onResume.
        super.onResume();
        if (contact != null && contact.name != null) {
            name.setText(contact.name);
        }
    }
}
