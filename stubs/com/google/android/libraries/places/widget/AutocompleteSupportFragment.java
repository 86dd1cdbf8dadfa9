// Stand-in for Google Places SDK's AutocompleteSupportFragment: a text field; confirming the typed text selects that place.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields = new ArrayList<>();
    /**
     * Stored but never read: unlike the SDK, results are not limited to this type.
     */
    private TypeFilter typeFilter;
    private PlaceSelectionListener listener;
    private CharSequence text;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        input = new EditText(context);
        int id = context.getResources().getIdentifier("places_autocomplete_search_input", "id", context.getPackageName());
        if (id != 0) input.setId(id);
        input.setHint("Search");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setText(text);
        // Unlike the SDK, which opens a predictions overlay, the typed text itself is looked up
        // when the keyboard action fires; non-down key events are swallowed so one press selects
        // once.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            select(v.getText().toString().trim());
            return true;
        });
        return input;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        text = input.getText();
        input = null;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
        return this;
    }

    public AutocompleteSupportFragment setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        this.text = text;
        if (input != null) input.setText(text);
        return this;
    }

    private void select(String name) {
        if (name.isEmpty() || listener == null) return;
        Places.createClient(requireContext())
                .fetchPlace(FetchPlaceRequest.newInstance(name, placeFields))
                .addOnSuccessListener(response -> {
                    setText(name);
                    listener.onPlaceSelected(response.getPlace());
                })
                .addOnFailureListener(e -> listener.onError(e instanceof ApiException
                        ? new Status(((ApiException) e).getStatusCode(), e.getMessage())
                        : new Status(CommonStatusCodes.ERROR, e.getMessage())));
    }
}
