/*
 * Declares one callback, onSubUpdate, through which implementers receive a single Boolean flag.
 */
package com.prirovio.securevpo.activities

interface BillingSetupListener {
    fun onSubUpdate(subbed: Boolean)
}
