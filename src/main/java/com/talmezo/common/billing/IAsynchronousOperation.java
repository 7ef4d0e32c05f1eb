package com.talmezo.common.billing;

/**
 * One billing call that KaniGoogleBillingAdapter runs once no other asynchronous operation is in
 * progress.
 */
public interface IAsynchronousOperation {
	public void doOperation();
}
