/*
 * Lists the sports ID cards of one component and lets the user add or delete them. Data arrives
 * asynchronously: onResume posts a load request on the event bus, and onEventMainThread receives
 * the card list and refills both cards and the adapter in the same order, so a list position
 * always maps to the same card. Deleting posts the same load request with the card as an argument.
 * The add button starts DSARegisterActivity with this fragment's componentRef.
 */
package de.lorvenix.gba.component.sportausweis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import java.util.ArrayList;
import java.util.List;

/**
 * The sports ID cards registered for the component: add one (DSARegisterActivity) or delete one
 * with a long click.
 */
public class DSAMainFragment extends GbaFragment {

    /**
     * Parallel to the adapter's strings: entry i here is the card behind row i of the list.
     */
    private final List<DSAWS_IDCardInstance> cards = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dsa_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.dsa_card_list);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Relies on cards and the adapter being filled in step, so position indexes both.
                askDelete(cards.get(position));
                return true;
            }
        });

        FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.dsa_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DSARegisterActivity.class);
                intent.putExtra("componentRef", componentRef);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also picks up a card registered in DSARegisterActivity.
        application.getEventBus().post(new LoadComponentEvent(DSAWS_IDCardList.class, componentRef));
    }

    private void askDelete(final DSAWS_IDCardInstance card) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dsa_delete_card)
                .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The loader deletes a card passed as first argument and answers with the
                        // remaining list.
                        LoadComponentEvent evt = new LoadComponentEvent(DSAWS_IDCardList.class, componentRef);
                        evt.args.add(card);
                        application.getEventBus().post(evt);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onEventMainThread(DSAWS_IDCardList list) {
        // A list can arrive before the view exists or after the fragment is detached; adapter is
        // only set in onViewCreated, so such events are dropped.
        if (isAdded() && adapter != null) {
            // Both are cleared before refilling so the two lists stay aligned.
            cards.clear();
            adapter.clear();
            for (DSAWS_IDCardInstance card : list.getCards()) {
                cards.add(card);
                // Row text is the card id followed by the owner's birthday in parentheses, e.g. id
                // A7 with birthday B shows "A7 (B)".
                adapter.add(card.getCardInfo().id + " (" + card.getOwnerInfo().birthday + ")");
            }
        }
    }
}
