/*
 * Shows one line of seller text: onCreateView binds the text view, then setCart fills it with the
 * merchant's description, falling back to the merchant's name.
 */
package com.soltator.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

/** The legal part of the review-order screen: who sells the order (the merchant's description). */
public class LegalRequirementsFragment extends Fragment {

    private TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_legal_requirements, container, false);
        text = root.findViewById(R.id.legal_text);
        return root;
    }

    /**
     * Must run after onCreateView, since text is null before it. With no merchant, or a merchant
     * with neither description nor name, the text is set to null and so cleared.
     */
    public void setCart(CartBackend cart) {
        String description = cart.merchant == null ? null : cart.merchant.getDescription();
        text.setText(description != null ? description : cart.merchant == null ? null : cart.merchant.getName());
    }
}
