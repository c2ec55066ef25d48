// Stand-in for the PickImage library (IPickResult), written for this project (called members only).
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/**
 * Receives the picked picture.
 */
public interface IPickResult {

    void onPickResult(PickResult result);
}
