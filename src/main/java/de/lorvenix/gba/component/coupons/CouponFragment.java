/*
 * Declares no members and relies wholly on GbaFragment.
 */
package de.lorvenix.gba.component.coupons;

import de.lorvenix.gba.GbaFragment;

public class CouponFragment extends GbaFragment {
}
