package com.brirolio.brirolioMovil.Fragments;

/**
 * Empty class with no members.
 */
public class TerminosPopFragment {
}
