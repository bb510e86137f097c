/*
 * Collects the local network interfaces' MAC addresses as upper-case hex bytes joined by hyphens.
 * It skips interfaces with no hardware address, interfaces whose display name looks like a VPN
 * client, and addresses containing four zero bytes in a row.
 */
package bralabex.core.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 与网络相关的工具类
 */
public abstract class NetUtils
{
	private NetUtils()
	{
	}

	/**
	 * 得到系统上所有网卡的物理地址 (Media Access Control Address)，
	 * 如果系统上具有多个非 VPN 的有效网卡，则多个地址会一起返回
	 * @return
	 * @throws SocketException
	 */
	public static List<String> getMacAddresses() throws SocketException
	{
		Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
		List<String> addrList = new ArrayList<>(5);
		StringBuilder addrSb = new StringBuilder(30);
		while (networks.hasMoreElements())
		{
			NetworkInterface network = networks.nextElement();
			byte[] mac = network.getHardwareAddress();
			if (mac == null || mac.length == 0)
			{
				continue;
			}

			// 跳过 VPN 客户端的虚拟网卡
			String displayName = ZStringUtils.emptyIfNull(network.getDisplayName()).toLowerCase();
			// Catches both "vpn client" and names with "vpn" and "client" apart; the second test
			// also covers the first.
			if (displayName.contains("vpn client") ||
					(displayName.contains("vpn") && displayName.contains("client")))
			{
				continue;
			}

			// The builder is reused across interfaces, so it is emptied before each address.
			addrSb.setLength(0);
			for (int i = 0; i < mac.length; i++)
			{
				// %X prints a negative byte as its unsigned value, so -1 becomes FF. No hyphen
				// follows the last byte.
				addrSb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
			}
			String addr = addrSb.toString();
			// A substring check on the joined text, so an address such as 00-00-00-00-00-E0 is
			// dropped.
			if (addr.contains("00-00-00-00"))
			{
				continue;
			}
			addrList.add(addr);
		}
		return addrList;
	}
}
