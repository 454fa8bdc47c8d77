package com.velleto.gyy.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends ServerTest {

    @Test
    public void homeShowsCatalogue() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.user_name_1);
        waitFor(() -> name.getText().length() > 0);
        assertEquals(server.catalogue().getAsJsonArray("questions").get(0).getAsJsonObject()
                .get("member_nickname").getAsString(), name.getText().toString());
    }
}
