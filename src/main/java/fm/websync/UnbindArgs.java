/*
 * Holds the records to unbind plus optional success and complete callbacks; records always pass
 * through Extensible.sharedSetRecords before being stored, including those given to the
 * constructor.
 */
package fm.websync;

import fm.SingleAction;

public class UnbindArgs extends BaseInputArgs {
	public UnbindArgs(Record[] records) throws Exception {
		// Any exception thrown by setRecords propagates out of the constructor.
		setRecords(records);
	}

	Record[] __records;
	private SingleAction<UnbindCompleteArgs> _onComplete;
	private SingleAction<UnbindSuccessArgs> _onSuccess;

	public SingleAction<UnbindCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	public SingleAction<UnbindSuccessArgs> getOnSuccess() {
		return _onSuccess;
	}

	public void setRecords(Record[] records) throws Exception {
		__records = Extensible.sharedSetRecords(records);
	}
}
