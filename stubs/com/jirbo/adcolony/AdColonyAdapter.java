// Stand-in for AdColony's mediation adapter class; only its class object is handed to AdRequest.Builder.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
