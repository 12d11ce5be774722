/**
 * Times 100000 calls to a method adding two local ints and prints elapsed milliseconds.
 */
public class Test {
	
	public static void main(String[] arg){
		long begin = System.currentTimeMillis();
		for(int i = 0; i < 100000; i ++){
			add();
		}
		System.out.println("消耗时长为:" + (System.currentTimeMillis() - begin));
	}
	
	public static void add(){
		int a = 10;
		int b = 20;
		int c = a + b;
	}
}
