/*
 * Single-method callback that returns a new MyRelativeLayout on request.
 */
package com.example.screen.interfaces;

import com.example.screen.customView.MyRelativeLayout;

public interface AddTextListener {
   MyRelativeLayout newAddText();
}
