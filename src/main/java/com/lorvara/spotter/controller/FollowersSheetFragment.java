/*
 * Followers sheet fragment that adds nothing to UserSheetFragment's inherited behaviour.
 */
package com.lorvara.spotter.controller;

public class FollowersSheetFragment extends UserSheetFragment {

}
