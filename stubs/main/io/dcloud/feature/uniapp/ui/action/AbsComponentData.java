package io.dcloud.feature.uniapp.ui.action;

/** Stand-in for the uni-app SDK's data a component is created from. */
public class AbsComponentData {
}
