/*
 * Probes whether the host can be reached outside the tunnel. The probe uses the VPN service's
 * underlying network, or else the first network that is not a VPN and has internet capability. It
 * resolves the host with hand-built DNS A queries sent over UDP, first to that network's DNS
 * servers and then to fallback servers. It then connects to the first accepted answer on port 443,
 * completes a TLS handshake and runs VpnHelpers.probeGenerate204. The DNS attempts, the connect,
 * the handshake and the HTTP check all share one eight-second deadline. Every outcome is reported
 * as a DnsProbeResult with a success flag, latency, failure reason, transport reached and stage.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import lol.siag.link.vpn.SiagVpnService;

public final class DnsProbeTask implements Callable {
   public final SiagVpnService vpnService;
   public final String host;
   /**
    * Passed to RouteDecisionUtils.isPrivateAddress when choosing among resolved answers; it does
    * not change the query type.
    */
   public final boolean ipv6Only;

   public DnsProbeTask(SiagVpnService vpnService, String host, boolean ipv6Only) {
      this.vpnService = vpnService;
      this.host = host;
      this.ipv6Only = ipv6Only;
   }

   // Sends one A query for the host to the given DNS server over the network and returns the parsed answers,
   // or an empty list when the query cannot be built or the exchange fails.
   private Iterable lookupDns(Network network, String server, int timeoutMillis) throws SocketException {
      // Stays empty for an invalid name or a failed socket bind, and is reset to empty on any
      // exchange error.
      Iterable answers = EmptyList.INSTANCE;
      // Trailing dots are dropped and the name is lowercased, e.g. "Example.COM." becomes
      // "example.com".
      String name = StringsKt.trimEnd(this.host, new char[]{'.'}).toLowerCase(Locale.ROOT);
      List labels = StringsKt.split(name, new char[]{'.'}, false, 0);

      // An empty name splits into one empty label and is rejected here, as is "a..b"; labels over
      // 63 characters exceed the DNS label limit.
      boolean validLabels = !labels.isEmpty();
      for (Object item : labels) {
         String label = (String)item;
         if (label.length() == 0 || label.length() > 63) {
            validLabels = false;
            break;
         }
      }

      byte[] query;
      if (validLabels) {
         ArrayList bytes = new ArrayList(64);
         // header: id, recursion desired, one question
         bytes.add(Byte.valueOf((byte)81));
         bytes.add(Byte.valueOf((byte)71));
         bytes.add(Byte.valueOf((byte)1));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)1));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));

         for (Object item : labels) {
            String label = (String)item;
            // Each label is written as a length byte followed by its characters, so "example.com"
            // becomes 7 example 3 com and then the terminating zero.
            bytes.add(Byte.valueOf((byte)label.length()));

            for (int charIndex = 0; charIndex < label.length(); ++charIndex) {
               bytes.add(Byte.valueOf((byte)label.charAt(charIndex)));
            }
         }

         // root label, type A, class IN
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)1));
         bytes.add(Byte.valueOf((byte)0));
         bytes.add(Byte.valueOf((byte)1));
         // The boxed byte list is copied into the array that is sent.
         query = new byte[bytes.size()];
         int index = 0;

         for (Object value : bytes) {
            query[index++] = ((Number)value).byteValue();
         }
      } else {
         query = new byte[0];
      }

      // Returning before the socket is created means invalid names cost no network work.
      if (query.length == 0) {
         return answers;
      }

      DatagramSocket socket = new DatagramSocket();

      try {
         // If the socket cannot be bound to the chosen network, no query is sent; the finally
         // block still closes the socket.
         if (!VpnHelpers.bindDatagramSocket(this.vpnService, network, socket)) {
            return answers;
         }

         // The timeout is clamped to at least 1 ms because setSoTimeout(0) would make receive wait
         // forever.
         if (timeoutMillis < 1) {
            timeoutMillis = 1;
         }

         socket.setSoTimeout(timeoutMillis);
         socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(server), 53));
         // A 1500-byte buffer is used; any longer datagram is truncated by DatagramPacket.
         byte[] buffer = new byte[1500];
         DatagramPacket response = new DatagramPacket(buffer, 1500);
         socket.receive(response);
         // Only the bytes actually received are parsed. A receive timeout or a parse error reaches
         // the catch and yields an empty list.
         answers = DnsMessages.parseResponse(Arrays.copyOf(buffer, response.getLength()));
      } catch (Exception e) {
         answers = EmptyList.INSTANCE;
      } finally {
         try {
            socket.close();
         } catch (Throwable ignored) {
         }
      }

      return answers;
   }

   @Override
   public final Object call() throws SocketException {
      // The underlying network is preferred; the scan below runs only when it is null.
      Network network = this.vpnService.underlyingNetwork();
      if (network == null) {
         ConnectivityManager connectivity = this.vpnService.getSystemService(ConnectivityManager.class);
         if (connectivity != null) {
            Network[] networks = connectivity.getAllNetworks();
            int length = networks.length;

            for (int index = 0; index < length; ++index) {
               NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(networks[index]);
               // first network that is not a VPN and has internet capability
               if (capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                  network = networks[index];
                  break;
               }
            }
         }

         if (network == null) {
            // With no usable network, the probe fails with the reason and stage both set to "dns".
            return new DnsProbeResult(false, null, "dns", "tcp", "dns");
         }
      }

      // The 8-second budget starts after the network is chosen and covers every later step,
      // including the TLS and HTTP stages.
      long deadline = System.nanoTime() + 8000000000L;
      ConnectivityManager connectivity = this.vpnService.getSystemService(ConnectivityManager.class);
      Iterable servers;
      LinkProperties linkProperties;
      // Missing link properties leave only the fallback servers to try.
      if (connectivity != null && (linkProperties = connectivity.getLinkProperties(network)) != null) {
         ArrayList hostAddresses = new ArrayList();

         for (InetAddress address : linkProperties.getDnsServers()) {
            String hostAddress = address.getHostAddress();
            if (hostAddress != null) {
               hostAddresses.add(hostAddress);
            }
         }

         servers = hostAddresses;
      } else {
         servers = EmptyList.INSTANCE;
      }

      ArrayList trimmedServers = new ArrayList(CollectionsKt.collectionSizeOrDefault(servers, 10));

      for (Object server : servers) {
         // Any zone suffix is stripped, e.g. "fe80::1%wlan0" becomes "fe80::1". A string without
         // '%' is kept whole because it is its own default.
         trimmedServers.add(StringsKt.trim(StringsKt.substringBefore((String)server, '%', (String)server)).toString());
      }

      ArrayList usableServers = new ArrayList();
      int size = trimmedServers.size();

      for (int index = 0; index < size; ++index) {
         Object server = trimmedServers.get(index);
         // Only servers that pass isPrivateAddress with false as the second argument are tried
         // before the fallbacks.
         if (RouteDecisionUtils.isPrivateAddress((String)server, false)) {
            usableServers.add(server);
         }
      }

      // The network's servers come first, then the fallback list; distinct keeps the first
      // occurrence of each address, so a fallback already listed is not retried.
      Iterator serverIterator = CollectionsKt.distinct(CollectionsKt.plus((Iterable) usableServers, (Iterable) DnsMessages.fallbackServers)).iterator();
      String address = null;

      while (serverIterator.hasNext()) {
         String server = (String)serverIterator.next();
         // The loop stops once fewer than 80 ms remain. If every attempt times out after its full
         // 2000 ms cap, about four servers fit in the 8000 ms budget.
         if (VpnHelpers.remainingTimeoutMillis(deadline) < 80) {
            break;
         }

         int timeoutMillis = VpnHelpers.remainingTimeoutMillis(deadline);
         if (timeoutMillis > 2000) {
            timeoutMillis = 2000;
         }

         // Each lookup opens and closes its own datagram socket.
         Iterable answers = this.lookupDns(network, server, timeoutMillis);

         for (Object answer : answers) {
            // The first answer that passes isPrivateAddress with ipv6Only is taken. This break
            // only leaves the answer loop; the check below ends the server loop.
            if (RouteDecisionUtils.isPrivateAddress((String)answer, this.ipv6Only)) {
               address = (String)answer;
               break;
            }
         }

         if (address != null) {
            break;
         }
      }

      if (address == null) {
         return new DnsProbeResult(false, null, "dns", "tcp", "dns");
      }

      // Latency is measured from here, so it excludes DNS time and covers connect, handshake and
      // the HTTP check.
      long start = System.nanoTime();
      Socket socket = new Socket();
      this.vpnService.protect(socket);

      boolean bound;
      try {
         network.bindSocket(socket);
         bound = true;
      } catch (Throwable bindError) {
         // fall back to binding the socket's file descriptor
         try {
            // If binding the Socket object fails, its raw descriptor is bound instead. detachFd in
            // the finally block releases the wrapper's ownership so the socket's descriptor is not
            // closed with it.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.adoptFd(VpnHelpers.fileDescriptorInt(socket));

            try {
               network.bindSocket(descriptor.getFileDescriptor());
            } finally {
               descriptor.detachFd();
            }

            bound = true;
         } catch (Throwable descriptorError) {
            bound = false;
         }
      }

      if (!bound) {
         // A bind failure uses "bind" as both reason and stage, and the unused socket is closed
         // before returning.
         DnsProbeResult result = new DnsProbeResult(false, null, "bind", "tcp", "bind");

         try {
            socket.close();
         } catch (Throwable ignored) {
         }

         return result;
      }

      // Records whether the TCP connect succeeded; the catch uses it to tell connect failures from
      // later ones.
      boolean connected = false;

      try {
         try {
            socket.connect(new InetSocketAddress(address, 443), VpnHelpers.remainingTimeoutMillis(deadline));
            connected = true;
            socket.setSoTimeout(VpnHelpers.remainingTimeoutMillis(deadline));
            // The TLS layer wraps the connected socket with the host name for SNI and certificate
            // checks; autoClose is true, so closing either socket closes the connection.
            SSLSocket sslSocket = (SSLSocket)SSLContext.getDefault().getSocketFactory().createSocket(socket, this.host, 443, true);
            sslSocket.setSoTimeout(VpnHelpers.remainingTimeoutMillis(deadline));
            sslSocket.startHandshake();
            boolean httpOk = VpnHelpers.probeGenerate204(sslSocket, this.host, VpnHelpers.remainingTimeoutMillis(deadline));
            // A passing HTTP check reports transport and stage "http"; a completed handshake with
            // a failed check still counts as success at the "tls" stage.
            String transport = httpOk ? "http" : "tls";
            String stage = httpOk ? "http" : "tls";
            return new DnsProbeResult(true, VpnHelpers.elapsedMillisSince(start), "none", transport, stage);
         } catch (Exception e) {
            // Before the connect, VpnHelpers.classifyNetworkError names the reason. After it, a
            // timeout gives "timeout" and any other error gives "tls", even when the error came
            // from the HTTP check.
            String reason = !connected ? VpnHelpers.classifyNetworkError(e) : (e instanceof SocketTimeoutException ? "timeout" : "tls");
            String stage = connected ? "tls" : "tcp";
            return new DnsProbeResult(false, null, reason, "tcp", stage);
         }
      } finally {
         // The plain socket is closed on every path, including the successful return.
         try {
            socket.close();
         } catch (Throwable ignored) {
         }
      }
   }
}
