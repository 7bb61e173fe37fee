/*
 * Lists the blocked contacts stored locally and lets the user unblock or delete each one through a
 * server request. updateList loads the blocked rows into the static addressBookContactsBlock and
 * binds a BlockAdapter, which calls OnCustomClick with a position and a click code. The click
 * saves the target contact and its index, shows a progress dialog and sends the request through
 * RenrilioProvider. The reply comes back in update as a DataResponse, which changes the database
 * and the list and closes the dialog. The fragment observes the provider while shown: it registers
 * in onCreateView and when unhidden, and unregisters when hidden or when its view is destroyed.
 */
package com.renrilio.android.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.OnCustomClickListener;
import com.renrilio.android.adapters.BlockAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BlockFragment extends Fragment implements Observer, OnCustomClickListener {
    ListView swipeListView;
    private BlockAdapter blockAdapter;

    /**
     * Static, so it outlives this fragment; updateList clears and reloads it on every call.
     */
    public static List<AddressBookContact> addressBookContactsBlock = new ArrayList<>();
    private List<ContactPhone> contactPhones;

    RenrilioProvider provider;
    ProgressDialog progressDialog;
    ImageView imageViewActionBar;
    TextView textViewActionBar;
    private TextView noUsers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_block, null);
        provider = RenrilioProvider.getInstance(getActivity());
        addressBookContactsBlock.clear();
        // The dialog is not cancelable and is shown before loading; updateList dismisses it on
        // both branches.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        provider.addObserver(this);
        ((MainActivity) getActivity()).setRightSideIcons(0);
        ((MainActivity) getActivity()).setLeftSideIcons(0);
        ((MainActivity) getActivity()).setTitleForActionBar(getString(R.string.block_fragment_blocked));
        imageViewActionBar = (ImageView) getActivity().findViewById(R.id.actionBarLogoCenter);
        textViewActionBar = (TextView) getActivity().findViewById(R.id.actionBarTextView);
        swipeListView = (ListView) v.findViewById(R.id.block_swipe_list);
        contactPhones = new ArrayList<>();

        noUsers = (TextView) v.findViewById(R.id.no_users);
        updateList();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter refresh and icon reset happen only when currentFragment is 3, but updateList
        // runs either way.
        if (MainActivity.currentFragment == 3) {
            if (blockAdapter != null) {
                blockAdapter.notifyDataSetChanged();
            }
            ((MainActivity) getActivity()).setRightSideIcons(0);
        }
        updateList();
    }

    /**
     * On a SQLException the list stays empty, so the no-users text is shown. A non-empty result is
     * sorted by AddressBookContact's natural order and bound to a new adapter each time.
     */
    private void updateList() {
        addressBookContactsBlock.clear();
        try {
            addressBookContactsBlock.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getBlocked());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (addressBookContactsBlock.size() != 0) {
            swipeListView.setVisibility(View.VISIBLE);
            Collections.sort(addressBookContactsBlock);
            blockAdapter = new BlockAdapter(getActivity(), addressBookContactsBlock, this);
            swipeListView.setAdapter(blockAdapter);
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            swipeListView.setVisibility(View.GONE);
            noUsers.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        provider.deleteObserver(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unregistering while hidden keeps provider replies for other screens from being handled
        // here.
        if (hidden) {
            provider.deleteObserver(this);

        } else {
            imageViewActionBar.setVisibility(View.GONE);
            textViewActionBar.setText(getString(R.string.block_fragment_blocked));
            textViewActionBar.setVisibility(View.VISIBLE);
            provider.addObserver(this);
            // The adapter is still null if the list was empty when it was loaded, so it is built
            // over the current list on first show.
            if (blockAdapter == null) {
                Collections.sort(addressBookContactsBlock);
                swipeListView.setVisibility(View.VISIBLE);
                blockAdapter = new BlockAdapter(getActivity(), addressBookContactsBlock, this);
                swipeListView.setAdapter(blockAdapter);
            } else {
                if (addressBookContactsBlock != null) {
                    Collections.sort(addressBookContactsBlock);
                    blockAdapter.notifyDataSetChanged();
                    swipeListView.setVisibility(View.VISIBLE);
                } else {
                    swipeListView.setVisibility(View.VISIBLE);
                }
            }
            ((MainActivity) getActivity()).setRightSideIcons(0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The provider must pass a DataResponse, since the cast fails for any other object.
        RenrilioProvider.DataResponse dataResponse = (RenrilioProvider.DataResponse) data;
        switch (dataResponse.type) {
            // Uses the index saved at click time, so the list must not be re-sorted or reloaded
            // between the click and the reply. The contact goes to ContactFragmnent's internet
            // list when it has a renrilioId, otherwise to the address-book list. contactUnBlock is
            // cleared so a repeated reply does not add it twice.
            case UNBLOCK_CONTACTS:
                try {
                    if (contactUnBlock != null) {
                        contactUnBlock.isBlocked = false;
                        contactUnBlock.isShow = false;
                        HelperFactory.getHelper().getAddresBookContactDAO().update(contactUnBlock);
                        addressBookContactsBlock.remove(unBlockPostion);
                        if (contactUnBlock.renrilioId != null) {
                            if (ContactFragmnent.addressBookContactsFromInternet != null) {
                                ContactFragmnent.addressBookContactsFromInternet.add(contactUnBlock);
                            }
                        } else {
                            if (ContactFragmnent.addressBookContactsFromContact != null) {
                                ContactFragmnent.addressBookContactsFromContact.add(contactUnBlock);
                            }
                        }
                        contactUnBlock = null;
                    }
                    blockAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            case CONNECTION_ERROR:
                // the request failed: the contact stays blocked, in the list and in the database
                if (blockAdapter != null) {
                    blockAdapter.notifyDataSetChanged();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // The row is removed by the saved index in every case, but the database row is deleted
            // only when the contact has a non-empty contactId.
            case DELETE_REQUEST:
                addressBookContactsBlock.remove(unBlockPostion);
                try {
                    if (contactUnBlock != null && !contactUnBlock.contactId.isEmpty())
                        HelperFactory.getHelper().getAddresBookContactDAO().deleteContactId(contactUnBlock);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                blockAdapter.notifyDataSetChanged();
                progressDialog.dismiss();

                break;
        }
    }

    /**
     * The pending action's target, kept between click and reply; only one action can be pending,
     * since a second click overwrites both values.
     */
    private static int unBlockPostion;
    private AddressBookContact contactUnBlock;

    /**
     * Click code 1 deletes the contact; any other code unblocks it. The position must index the
     * current addressBookContactsBlock.
     */
    @Override
    public void OnCustomClick(View aView, int position, int click) {

        unBlockPostion = position;

        contactUnBlock = addressBookContactsBlock.get(position);
        // Shown before the connection check, so each branch that sends no request dismisses it
        // itself.
        progressDialog.show();
        switch (click) {
            case 1:
                if (RenrilioProvider.checkInternetConnection(getActivity())) {
                    provider.requestDelete(contactUnBlock.contactId);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.chat_no_connection), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
            default:
                if (RenrilioProvider.checkInternetConnection(getActivity())) {
                    // The request's phone value joins all the contact's numbers with commas, so
                    // "111" and "222" become "111,222"; it stays null when the contact has no
                    // numbers.
                    String contactId = null;
                    String phone = null;
                    String renrilioId = null;
                    List<ContactPhone> contactPhones = new ArrayList<>();
                    contactPhones.clear();

                    contactPhones.addAll(contactUnBlock.contactPhones);
                    if (contactPhones.size() != 0) {
                        StringBuilder phones = new StringBuilder();
                        for (int i = 0; i < contactPhones.size(); i++) {
                            phones.append(contactPhones.get(i).phone);
                            if (i != contactUnBlock.contactPhones.size() - 1) {
                                phones.append(",");
                            }
                        }
                        phone = phones.toString();
                    }
                    try {
                        contactId = contactUnBlock.contactId;
                    } catch (Exception e) {
                    }
                    try {
                        renrilioId = contactUnBlock.renrilioId;
                    } catch (Exception e) {
                    }
                    // The unblock request is sent when at least one of the three identifiers is
                    // present; with all three null, only a message is shown.
                    if (phone == null && contactId == null && renrilioId == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.insufficient_data), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else
                        provider.unBlockContact(contactId, phone, renrilioId);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
        }

    }
}
