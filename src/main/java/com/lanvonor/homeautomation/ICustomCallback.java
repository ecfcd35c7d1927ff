/*
 * Reports the adapter position of a clicked list item.
 */
package com.lanvonor.homeautomation;

interface ICustomCallback {
    void Callback(int position);
}
