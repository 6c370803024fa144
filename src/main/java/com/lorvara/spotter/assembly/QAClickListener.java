package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * Opens or closes the answer of the question a QAHolder shows.
 */
class QAClickListener implements View.OnClickListener {
	final QAHolder holder;

	QAClickListener(QAHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (holder.QA != null) {
			holder.QA.setExpanded(!holder.QA.isExpanded());
			holder.updateViewsByStatus();
		}
	}
}
