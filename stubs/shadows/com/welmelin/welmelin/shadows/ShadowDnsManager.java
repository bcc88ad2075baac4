// Stands in for the Qiniu SDK's happy-dns lookups under Robolectric: by default they send UDP queries to the system's
// and a public DNS server and fall back to fixed public IPs, past -Djdk.net.hosts.file; here they go through the JVM's resolver.
package com.welmelin.welmelin.shadows;

import com.qiniu.android.dns.Domain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Implements(className = "com.qiniu.android.dns.DnsManager", isInAndroidSdk = false)
public class ShadowDnsManager {

	@Implementation
	protected InetAddress[] queryInetAdress(Domain domain) throws UnknownHostException {
		return InetAddress.getAllByName(domain.domain);
	}
}
