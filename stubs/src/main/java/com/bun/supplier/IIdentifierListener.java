/* Stand-in for the MSA device-id (OAID) SDK (com.bun.*): reports that the device offers no id. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
