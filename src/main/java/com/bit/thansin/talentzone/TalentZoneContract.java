/*
 * Declares the empty View and Presenter roles that pair the Talent Zone screen with its presenter.
 */
package com.bit.thansin.talentzone;

import com.bit.thansin.BasePresenter;
import com.bit.thansin.BaseView;

public interface TalentZoneContract {

	interface View extends BaseView { 
		
	}

	interface Presenter extends BasePresenter {
	
	}
}
