/*
 * Holds a process-wide list of listeners that are told about a new shop selection. getInstance
 * creates one shared instance the first time it is asked for. addObserver ignores listeners
 * already present, and notifyObserver passes the same stores string to every listener in the order
 * they were added.
 */
package com.meltara.app.morning.activity.member;

import java.util.ArrayList;
import java.util.List;

public class MemberRechargeObserverSubject {
		/**
		 * Static, so the list is shared by every instance and outlives any one screen; a listener
		 * stays registered until removeObserver is called.
		 */
		public static List<IMemberRechargeObserverSubject> iMemberRechargeObserverSubjects = new ArrayList<IMemberRechargeObserverSubject>();
		public static MemberRechargeObserverSubject memberRechargeObserverSubject = null;
		public interface IMemberRechargeObserverSubject{
			public void updateStores(String stores);
		}
		public static MemberRechargeObserverSubject getInstance(){
			
			if (memberRechargeObserverSubject == null) {
				memberRechargeObserverSubject = new MemberRechargeObserverSubject();
			}
			return memberRechargeObserverSubject;
		}

		public void addObserver(IMemberRechargeObserverSubject iMemberRechargeObserverSubject)
		{
			// Uses equals through contains, so registering the same listener twice keeps a single
			// entry.
			if (!iMemberRechargeObserverSubjects.contains(iMemberRechargeObserverSubject)) {
				iMemberRechargeObserverSubjects.add(iMemberRechargeObserverSubject);
			}
		}

		public void removeObserver(IMemberRechargeObserverSubject iMemberRechargeObserverSubject)
		{
			if (iMemberRechargeObserverSubjects.contains(iMemberRechargeObserverSubject)) {
				iMemberRechargeObserverSubjects.remove(iMemberRechargeObserverSubject);
			}
		}

		public void notifyObserver(String stores)
		{
			if (iMemberRechargeObserverSubjects.size() != 0) {
				
				for (IMemberRechargeObserverSubject iMemberRechargeObserverSubject : iMemberRechargeObserverSubjects) {
					iMemberRechargeObserverSubject.updateStores(stores);
				}
			}
		}
}
